/*
 * Contract for sources that deliver image paths to an IGetImage callback.
 */
package com.evsatro.image.imageGetter;

public interface IImageGetter {
    void getImage(IGetImage<String> iGetImage);
    void getImage(int maxSize,IGetImage<String> iGetImage);
}
