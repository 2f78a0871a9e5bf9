/*
 * Converts images to and from Base64 text: one method decodes a Base64 string into a Bitmap, and
 * two encode either a file's raw bytes or a Bitmap recompressed as JPEG. Failures in the two
 * encoders are printed and turn into a null result rather than an exception.
 */
package com.evsatro.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 将Bitmap和Base64字符串进行转换
 */
public class Base64BitmapUtil {

    /**
     * 　　* Base64字符串转Bitmap
     * 　　* @param base64Data Base64格式的字符串数据
     * 　　* @return  返回Bitmap或者null
     * 　　
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] bytes= Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 　　* 读取本地图片并转化为Base64格式的字符串
     * 　　* @param imagePath 图片的文件路径
     * 　　* @return  返回编码后的字符串 Base64
     * 　　
     */
    public static String imageToBase64(String imagePath) {
        // A null or empty path returns null without touching the file system.
        if(TextUtils.isEmpty(imagePath)){ return null;}
        InputStream in = null;
        byte []data;
        String result = null;
        try {
            in = new FileInputStream(imagePath);
            // The buffer is sized from available() and filled by one read call; the file's bytes
            // are encoded unchanged, not re-encoded as an image.
            data = new byte[in.available()];
            in.read(data);
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * bitmap转base64
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting; JPEG keeps no alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns the compressed bytes.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
