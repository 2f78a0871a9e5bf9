// Stand-in for MNImageBrowser's ImageEngine: the app's way of loading one picture.
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ImageEngine {
    /** Loads imageUrl into imageView; progressView is shown until the engine hides it. */
    void loadImage(Context context, String imageUrl, ImageView imageView, View progressView);
}
