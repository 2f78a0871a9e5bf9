/*
 * Callback that receives either the list of fetched images or a failure message.
 */
package com.evsatro.image.imageGetter;

import java.util.List;

/**
 * 取图结果
 */
public interface IGetImage<T> {
    void onSuccess(List<T> images);

    void onFail(String message);
}
