/*
 * Two static helpers. One checks whether the device has a connected active network; the other
 * sends a blocking form POST with the program's login headers and returns the body as text. The
 * POST helper catches exceptions, logs them and returns an empty string, so callers cannot tell a
 * failed request from an empty response body.
 */
package com.evsatro.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsatro.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络状态与同步请求
 */
public class HttpGetUtils {

    /**
     * 是否有可用的网络连接
     */
    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, which is treated as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 同步 POST 表单（params 形如 a=1&b=2），带登录请求头；返回响应体，失败时返回空字符串。
     * 不能在主线程调用。
     */
    public static String getURLResponsePost(String url, String params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Connecting and each read wait at most 10 s, so a stalled server holds the calling
            // thread for about that long per step.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Login headers are set after Content-Type, so a header of that same name from
            // getHeader would replace it.
            for (Map.Entry<String, String> header : CommonUtils.getHeader().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes("UTF-8"));
            }
            // A status of 400 or above reads the error stream instead, so an error body is still
            // returned as text rather than thrown. If getErrorStream gives null, the loop is
            // skipped and the result is an empty string.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while (in != null && (len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
