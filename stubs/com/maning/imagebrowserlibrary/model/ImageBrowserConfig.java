// Stand-in for MNImageBrowser's ImageBrowserConfig: the browser's settings (the screen orientation).
package com.maning.imagebrowserlibrary.model;

public class ImageBrowserConfig {

    public enum ScreenOrientationType {
        /** The browser keeps the screen upright while it is open. */
        ScreenOrientation_Portrait
    }
}
