package com.evsatro.image.imageUploader;

/**
 * 图片上传过程：onStart，每张图 onSuccess(图片地址) 或 onFail(原因)，全部结束后 onFinish
 */
public interface IImageUploader {
    void onStart();

    void onSuccess(String imageUrl);

    void onFail(String message);

    void onFinish();
}
