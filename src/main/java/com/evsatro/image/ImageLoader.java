package com.evsatro.image;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.runfastpeisong.R;

public class ImageLoader {

    public static void loadImageFromHttp(Context context, String url, int loading_image_src, ImageView view) {
        // This applies the same rule as GlideImageEngine: a url containing "http" is used as-is,
        // otherwise pic_base_url is prefixed. dontAnimate shows the image without a fade.
        Glide.with(context).load(url.contains("http")?url:context.getResources().getString(R.string.pic_base_url) + url)
                .asBitmap()
                .dontAnimate()
                .placeholder(loading_image_src)
                .into(view);
    }

    public static void loadImageFromRes(Context context,@DrawableRes int  resId, int loading_image_src,ImageView view) {
        Glide.with(context)
                .load(resId)
                .dontAnimate()
                .placeholder(loading_image_src)
                .into(view);
    }
}
