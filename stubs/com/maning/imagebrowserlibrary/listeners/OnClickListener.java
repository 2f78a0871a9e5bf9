// Stand-in for MNImageBrowser's click listener.
package com.maning.imagebrowserlibrary.listeners;

import android.app.Activity;
import android.widget.ImageView;

public interface OnClickListener {
    /** A tap on the picture at position (url) in the browser opened from activity. */
    void click(Activity activity, ImageView view, int position, String url);
}
