// Stand-in for GalleryFinal's ImageLoader: how a picker would draw thumbnails of local files.
// This stand-in leaves picking to Android's own gallery, which draws its own thumbnails.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
