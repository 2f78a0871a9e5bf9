/*
 * Adapts Glide to GalleryFinal's image loader for showing local photo files at a requested size,
 * with no memory or disk caching, so each display decodes the file again.
 */
package com.evsatro.image;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.example.runfastpeisong.R;

public class GlideImageLoader implements cn.finalteam.galleryfinal.ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, final GFImageView gfImageView, Drawable defaultDrawable, int width, int height){
        Glide.with(activity)
            .load("file://" + path)
            .placeholder(defaultDrawable)
            .error(defaultDrawable)
            .override(width, height)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(new ImageViewTarget<GlideDrawable>(gfImageView){
                @Override
                protected void setResource(GlideDrawable resource) {
                    gfImageView.setImageDrawable(resource);
                }

                @Override
                public void setRequest(Request request) {
                    // The request is kept under a keyed tag instead of the view's plain tag, and
                    // getRequest reads the same key, so Glide can find and clear the previous
                    // request when a recycled view is reused.
                    gfImageView.setTag(R.id.adapter_item_tag_key, request);
                }

                @Override
                public Request getRequest() {
                    return (Request) gfImageView.getTag(R.id.adapter_item_tag_key);
                }
            });
    }

    @Override
    public void clearMemoryCache() {
    }
}
