/*
 * Supplies the image browser library with a Glide-based loader that resolves relative image paths
 * against the app's base picture URL, decodes them as bitmaps scaled with fitCenter, and hides the
 * caller's progress view once loading ends, whether it succeeds or fails.
 */
package com.evsatro.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.maning.imagebrowserlibrary.ImageEngine;

public class GlideImageEngine implements ImageEngine {
    @Override
    public void loadImage(Context context, String imageUrl, final ImageView imageView, final View progressView) {
        // Any url containing "http" anywhere is used as-is; otherwise pic_base_url is prefixed, so
        // "a/b.jpg" becomes pic_base_url + "a/b.jpg".
        Glide.with(context)
                .load(imageUrl.contains("http") ? imageUrl : RunFastApplication.getAppInstance().getString(R.string.pic_base_url) + imageUrl)
                .asBitmap()
                .fitCenter()
                .placeholder(R.drawable.ic_loading)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        // Returning false from either listener method leaves Glide to finish its
                        // normal handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

}
